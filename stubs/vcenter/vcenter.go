// A plain stand-in for a vCenter (test scope: the tests start it on loopback and end it). It hands on to Debian's
// govmomi vSphere simulator (golang-github-vmware-govmomi-dev), whose vCenter model (simulator.VPX: datacenter,
// cluster, hosts, VMs, datastores, networks; the tagging REST API of vapi/simulator) does the work; it serves https
// as a vCenter does, with the simulator's certificate for 127.0.0.1. Built offline in GOPATH mode:
//
//	GO111MODULE=off GOPATH=/usr/share/gocode go build -o target/vcenter stubs/vcenter/vcenter.go
//	target/vcenter -listen 127.0.0.1:PORT -user USER -password PASSWORD
//
// It answers in the vSphere 6.0 schema of the server's client (yavijava 6.0.05): the model drops the members that
// client cannot read (later ServiceContent managers, HostConfigInfo.deploymentInfo and graphicsConfig,
// HostScsiDisk.scsiDiskType, HostIoFilterInfo.type), its VMs' disks get backing UUIDs and its user directory a
// domain, as a vCenter has them, and a managed object reference writes its own "type" attribute before "xsi:type".
// Every answer comes from the simulator's model.
package main

import (
	"crypto/tls"
	"flag"
	"fmt"
	"net/http"
	"net/http/httptest"
	"net/url"
	"os"
	"os/signal"
	"regexp"
	"syscall"

	"github.com/google/uuid"
	"github.com/vmware/govmomi/simulator"
	_ "github.com/vmware/govmomi/vapi/simulator"
	"github.com/vmware/govmomi/vim25/types"
)

// a reference as the simulator writes it in a property value, the "type" attribute after "xsi:type"
var mor = regexp.MustCompile(`(xsi:type="ManagedObjectReference") (type="[^"]*")`)

func main() {
	listen := flag.String("listen", "127.0.0.1:8989", "address:port to serve on")
	user := flag.String("user", "administrator@vsphere.local", "user name")
	password := flag.String("password", "password", "password")
	flag.Parse()

	model := simulator.VPX()
	if err := model.Create(); err != nil {
		fmt.Fprintln(os.Stderr, err)
		os.Exit(1)
	}
	sixZero(model)
	model.Service.Listen = &url.URL{Host: *listen, User: url.UserPassword(*user, *password)}
	model.Service.TLS = new(tls.Config)
	model.Service.RegisterEndpoints = true
	server := model.Service.NewServer()
	sdk := server.Config.Handler
	server.Config.Handler = http.HandlerFunc(func(w http.ResponseWriter, r *http.Request) {
		out := httptest.NewRecorder()
		sdk.ServeHTTP(out, r)
		for key, values := range out.Header() {
			w.Header()[key] = values
		}
		w.WriteHeader(out.Code)
		w.Write(mor.ReplaceAll(out.Body.Bytes(), []byte("$2 $1")))
	})
	fmt.Println(server.URL)

	stop := make(chan os.Signal, 1)
	signal.Notify(stop, syscall.SIGINT, syscall.SIGTERM)
	<-stop
	server.Close()
}

// sixZero leaves out of the model what the 6.0 schema lacks and adds what a vCenter has.
func sixZero(model *simulator.Model) {
	content := &simulator.Map.Get(types.ManagedObjectReference{Type: "ServiceInstance", Value: "ServiceInstance"}).(*simulator.ServiceInstance).Content
	content.VStorageObjectManager = nil
	content.HealthUpdateManager = nil
	content.FailoverClusterConfigurator = nil
	content.FailoverClusterManager = nil
	content.HostSpecManager = nil
	simulator.Map.Get(*content.UserDirectory).(*simulator.UserDirectory).DomainList = []string{"vsphere.local"}
	for _, entity := range simulator.Map.All("HostSystem") {
		config := entity.(*simulator.HostSystem).Config
		config.DeploymentInfo = nil
		config.GraphicsConfig = nil
		for i := range config.IoFilterInfo {
			config.IoFilterInfo[i].Type = ""
		}
		for _, lun := range config.StorageDevice.ScsiLun {
			if disk, ok := lun.(*types.HostScsiDisk); ok {
				disk.ScsiDiskType = ""
			}
		}
	}
	for _, entity := range simulator.Map.All("VirtualMachine") {
		vm := entity.(*simulator.VirtualMachine)
		for _, device := range vm.Config.Hardware.Device {
			if disk, ok := device.(*types.VirtualDisk); ok {
				if backing, ok := disk.Backing.(*types.VirtualDiskFlatVer2BackingInfo); ok && backing.Uuid == "" {
					backing.Uuid = uuid.NewSHA1(uuid.NameSpaceOID, []byte(fmt.Sprintf("%s/%d", vm.Config.Uuid, disk.Key))).String()
				}
			}
		}
	}
}
